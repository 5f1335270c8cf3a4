package com.teltator.commons.rmi;

import java.rmi.Naming;
import java.rmi.Remote;

import org.apache.log4j.Logger;

/**
 * RMI客户端
 *
 * @param <T> 远程服务类型
 */
public class RMIClient<T extends Remote> {
    /**
     * 日志输出器
     */
    private Logger logger = Logger.getLogger(RMIClient.class);
    /**
     * RMI地址
     */
    private String RMI_URL = "";

    /**
     * @param ip 服务器地址
     * @param port 端口
     * @param serverName 服务名称
     */
    public RMIClient(String ip, int port, String serverName) {
        RMI_URL = "rmi://" + ip + ":" + port + "/" + serverName;
    }

    /**
     * RMI客户端
     *
     * @param config RMI配置对象
     */
    public RMIClient(RMIConfig config) {
        String ip = config.getIp();
        int port = config.getPort();
        String serverName = config.getServerName();
        // Same URL shape as RMIServer.register, so equal config values reach that bound service.
        RMI_URL = "rmi://" + ip + ":" + port + "/" + serverName;
    }

    /**
     * 获取远程服务
     *
     * @return 远程服务类
     */
    @SuppressWarnings("unchecked")
    public T getRemote() {
        try {
            return (T) Naming.lookup(RMI_URL);
        } catch (Exception e) {
            logger.warn("\ufffd\ufffd\u0221\ufffd\u04ff\ufffd\u02a7\ufffd\ufffd," + RMI_URL, e);
        }
        // Reached only after a failed lookup, so callers must check for null.
        return null;
    }
}
