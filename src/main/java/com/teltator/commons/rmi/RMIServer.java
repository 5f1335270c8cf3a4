package com.teltator.commons.rmi;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;

import org.apache.log4j.Logger;

/**
 * RMI服务类
 *
 */
public class RMIServer {
    /**
     * 日志输出器
     */
    private static Logger logger = Logger.getLogger(RMIServer.class);

    /**
     * 注册一个RMI服务
     *
     * @param config RMI服务配置
     * @return 是否成功启动
     */
    public static boolean register(RMIConfig config) {
        String ip = config.getIp();
        int port = config.getPort();
        String serverName = config.getServerName();
        Class<?> classes = config.getClasses();
        return register(ip, port, serverName, classes);
    }

    /**
     * 注册一个RMI服务
     *
     * @param ip          服务器地址
     * @param port        端口
     * @param serverName  服务名称
     * @param server  服务实现类
     * @return 是否成功启动
     */
    public static boolean register(String ip, int port, String serverName, Class<?> server) {
        String RMI_URL = "rmi://" + ip + ":" + port + "/" + serverName;
        try {
            // The class needs a no-argument constructor and must implement Remote; otherwise the
            // catch returns false.
            Remote service = (Remote) server.newInstance();
            // Starts a registry inside this JVM; a later call on the same port uses the one there.
            try {
                LocateRegistry.createRegistry(port);
            } catch (ExportException e) {
            }
            // Rebind replaces any object already bound under the same name.
            Naming.rebind(RMI_URL, service);
            logger.warn("RMI started at " + RMI_URL);
            return true;
        } catch (Exception e) {
            logger.warn("\u05e2\ufffd\ufffdRMI\u02a7\ufffd\ufffd," + RMI_URL, e);
            return false;
        }
    }
}
