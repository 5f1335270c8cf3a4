/*
 * Stand-in for Oracle's spatial API (JGeometry), which no package registry serves here. It holds
 * only what this library calls: a geometry and store(), which builds the MDSYS.SDO_GEOMETRY object
 * through the real Oracle driver on the given connection. That needs Oracle Database; on any other
 * database the driver fails and DBOperator reports its own SQLException.
 */
package oracle.spatial.geometry;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class JGeometry {

	private final int gtype;
	private final int srid;
	private final int[] elemInfo;
	private final double[] ordinates;

	public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
		this.gtype = gtype;
		this.srid = srid;
		this.elemInfo = elemInfo;
		this.ordinates = ordinates;
	}

	public static STRUCT store(Connection conn, JGeometry geom) throws SQLException {
		StructDescriptor type = StructDescriptor.createDescriptor("MDSYS.SDO_GEOMETRY", conn);
		ARRAY elemInfo = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", conn), conn, geom.elemInfo);
		ARRAY ordinates = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", conn), conn, geom.ordinates);
		return new STRUCT(type, conn, new Object[] { geom.gtype, geom.srid, null, elemInfo, ordinates });
	}

}
