/*
 * Stores parsed device lines in per-station tables named endline_ plus the first 12 characters of
 * a 16-character code, creating a missing table from endline_test's columns. parseHeader must run
 * before parseFields: it clears the shared bindValues, sets headerLength and starts the INSERT
 * text. parseFields then appends mapped columns and converted values and derives FLAG through
 * detect. FLAG 1 deletes the track's breakdown row. FLAG 0 copies the newest row into
 * breakdown_endline and breakdown_endline_cp when the station is listed.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import util.DBUtils;
import util.PropertiesUtils;

public class Dao implements IDao {

	 private static Logger logger=Logger.getLogger(Dao.class);
	    /**
	     * Start of the 29-character trailer in the first line; later lines skip this many
	     * characters plus one.
	     */
	    int headerLength;
	    private final ArrayList<String> bindValues = new ArrayList<>();

	    /**
	     * Wraps in backticks and doubles any inner backtick, so a`b becomes `a``b`.
	     */
	    private static String quoteIdentifier(String name) {
	    	return "`" + name.replace("`", "``") + "`";
	    }
	   
		@Override
		public boolean insertLineV1(ArrayList<String> texts,int mark) {
			Connection conn = DBUtils.getConnection();
			PreparedStatement ps = null;
			StringBuilder sKey = new StringBuilder();
			StringBuilder sValue = new StringBuilder();
			ResultSet rs = null;
			try {
				String code = parseHeader(sKey, sValue, texts);
				if (code.contains(" ")) {
					return false;
				}
				String line_table = "endline_" + code.substring(0, 12);
				logger.debug(code);
				boolean special = code.contains("CDLJGNCZZZZ0");
				String sExist = "SHOW TABLES LIKE ?";
				// WHERE 1=2 copies only the column layout, no rows.
				String sCreate = "CREATE TABLE " + quoteIdentifier(line_table) + " SELECT * FROM endline_test WHERE 1=2";
				ps = conn.prepareStatement(sExist);
				ps.setString(1, line_table);
				rs = ps.executeQuery();
				if (!rs.next()) {
					ps.close();
					ps = conn.prepareStatement(sCreate);
					ps.execute();
				}
				ps.close();
				int ok = parseFields(code, sKey, sValue, texts, special,mark);
				// Yields insert into `endline_X` (track,phone,k1,…,FLAG,time)
				// VALUES(?,?,?…,flag,?), so the timestamp binds to the last placeholder.
				ps=conn.prepareStatement(sKey + ",time) VALUES(" + sValue + ")");
				for (int p = 0; p < bindValues.size(); p++) {
					ps.setString(p + 1, bindValues.get(p));
				}
				ps.setTimestamp(bindValues.size() + 1, new Timestamp(System.currentTimeMillis()));
				int i=ps.executeUpdate();
				if (ok == 1) {
					ps.close();
					rs.close();
					String delete="delete from breakdown_endline where TRACK=?";
					ps=conn.prepareStatement(delete);
					ps.setString(1, code);
					ps.execute();
					return true;
				}else{
					ps.close();
					rs.close();
					String sel_station="select * from check_list_station where code=?";
					ps=conn.prepareStatement(sel_station);
					ps.setString(1, code.substring(0, 12));
					rs=ps.executeQuery();
					// Stations absent from check_list_station count as success with no breakdown
					// record.
					if(!rs.next()){
						return true;
					}
					ps.close();
					rs.close();
					String copy_sql="insert into breakdown_endline"+" select  * from "+quoteIdentifier(line_table)+" order by time desc limit 1";
					ps=conn.prepareStatement(copy_sql);
					i += ps.executeUpdate();
					
					String copy2_sql="update breakdown_endline set track=?  where track=? order by time desc limit 1";
					ps.close();
					ps=conn.prepareStatement(copy2_sql);
					ps.setString(1, code);
					// The copied row carries the 4-character track, for example 0001, and this
					// rewrites it to the full 16-character code.
					ps.setString(2, code.substring(12, 16));			
					i += ps.executeUpdate();
					ps.close();
					rs.close();
					String copy_sql2="insert into breakdown_endline_cp"+" select  * from breakdown_endline order by time desc limit 1";
					ps=conn.prepareStatement(copy_sql2);
					i += ps.executeUpdate();
					// Counts affected rows: insert, copy, update and second copy total 4 when each
					// touches one row; otherwise it falls through to return false.
					if(i==4){
						return true;
					}else{
						conn.rollback();
					}
				}
				
			} catch (SQLException e) {
				logger.error(e.getMessage());
				return false;
				
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			} finally {
				DBUtils.closeAll(conn, ps, rs);
			}
			return false;
		}

		private int parseFields(String code, StringBuilder sKey, StringBuilder sValue, ArrayList<String> texts,
				boolean special, int mark) throws Exception {
			// Latches at 0: once detect fails, no later field is checked.
			int flag = 1;
			for (int i = 1; i < texts.size(); i++) {
				String s = texts.get(i).substring(headerLength + 1);
				StringTokenizer st = new StringTokenizer(s, ",");
				// Tokens come as name,value pairs; an odd trailing token is ignored.
				int len = st.countTokens() /2 ;
				for (int j = 0; j < len; j++) {
					String key = PropertiesUtils.getValue(st.nextToken(), "endline.properties");
					String value = st.nextToken();
					if(flag==1){
						flag=detect(code, key, value, special,mark);
					}
					value = value.trim();
					logger.debug("mark:" + mark);
					if((mark!=2&&key.equals("battery"))||(mark!=2&&key.equals("power"))){
						float a=Float.parseFloat(value);
						// 分子是AD值 除以255 表示所占的电池总电量比例 乘以3.3表示 采集到的电池电压
						a = (float) (a/255*3.3*4);
						value = String.valueOf(a);
					}
					// Under mark 2 the columns swap: raw battery 255 gives 20.13+0.3 = 20.43
					// stored as power, and raw power 255 gives 18.81+0.3 = 19.11 stored as
					// battery.
					if(2==mark&&key.equals("battery")){
						try {
							float a=Float.parseFloat(value);
							// 分子是AD值 除以255 表示所占的电池总电量比例 乘以3.3表示 采集到的电池电压
							a = (float) (a/255*3.3*6.1);
							a=(float) (a+0.3);
							value = String.valueOf(a);
							key="power";
						} catch (NumberFormatException e) {
							logger.debug(e);
						}
					}else if(2==mark&&key.equals("power")){
						float a=Float.parseFloat(value);
						// 分子是AD值 除以255 表示所占的电池总电量比例 乘以3.3表示 采集到的电池电压
						a = (float) (a/255*3.3*5.7);
						a=(float) (a+0.3);
						value = String.valueOf(a);
						key="battery";
					}
					sKey.append(",").append(key);
					sValue.append(",?");
					bindValues.add(value);

				}
			}
			logger.debug(flag);
			// FLAG goes in as a literal, followed by the time placeholder.
			sValue.append(",").append(flag).append(",?");
			sKey.append(",FLAG");
			if (flag == 0) {
				return 0;
			}
			return 1;
		}

		private int detect(String code, String key, String value, boolean special ,int mark) {
			switch (key) {
			
			case "battery":
			// Thresholds on the raw reading: 225 normally, 150/0.95 ≈ 157.9 under mark 2, and 153
			// for special codes. A non-integer value throws, and insertLineV1 then returns false
			// before any insert.
			if (!special && Integer.parseInt(value) <= 225&&mark != 2) {
					return 0;
				}
			if (!special && Integer.parseInt(value) <= 150 / 0.95&&mark == 2) {
				return 0;
			}
			if (special && Integer.parseInt(value) <= 153) {
				return 0;
			}
			return 1;
			case "radio_station":
			case "sensor1":
			case "sensor2":
				if (value.equals("0")) {
					return 0;
				}
				return 1;
			case "sensor3":
			case "sensor4":
				// This one code is exempt from sensor3 and sensor4 zero checks.
				if (code.equals("CDLJGNCZZZZ0NQX0")) {
					return 1;
				}
				if (value.equals("0")) {
					return 0;
				}
				return 1;
			
			default:
				return 1;
			}
			
		}

		private String parseHeader(StringBuilder sKey, StringBuilder sValue, ArrayList<String> texts) throws SQLException {
			bindValues.clear();
			String text = texts.get(0);
			// The trailer is the last 29 characters: a 16-character code (12 station, 4 track) and
			// then a 13-character phone.
			headerLength=text.length()-29;
			String s = text.substring(headerLength, text.length());
			String code = s.substring(0, 16);
			sKey.append("insert into ").append(quoteIdentifier("endline_" + code.substring(0, 12))).append(" (track,phone");
			sValue.append("?,?");
			bindValues.add(s.substring(12, 16));
			bindValues.add(s.substring(16, 29));
			return code;
		}

		@Override
		public boolean insertLineYuquan(String text) {
			Connection conn = DBUtils.getConnection();
			String sql = "insert endline_HEBJHEBDYQZ0 values(?,?,?,?,?,?,?,?)";
			PreparedStatement ps=null;
			try {
				 ps = conn.prepareStatement(sql);
				 StringTokenizer st=new StringTokenizer(text,",");
				 int len=st.countTokens()/2;
				 for(int i=0;i<len;i++){
					 st.nextToken();
					 String value=st.nextToken();
					 // The first pair's value is dropped; with eight pairs, pairs 2–8 fill
					 // parameters 1–7 and the timestamp fills 8.
					 if(i!=0) {
						 ps.setString(i, value);
					 }
				 }
				 ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));

				 int i=ps.executeUpdate();
				 if(i==1){
					 return true;
				 }
				 return false;
			} catch (SQLException e) {
				logger.error(e.getMessage());
				
				return false;
			}finally{
				DBUtils.closeAll(conn, ps, null);
			}
		}
		
		@Override
		public boolean insertLineV2(ArrayList<String> text) {
			// Only logs the line count and reports success; nothing is stored.
			logger.debug("数据长度是：" + text.size());
			return true;
		}
	}
