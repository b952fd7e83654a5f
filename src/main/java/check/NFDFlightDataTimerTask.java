/*
 * Runs as a timer task that rebuilds exception_endline from scratch on each run. It reads station
 * codes and names from check_list_station and clears the exception table. For each station it
 * scans the endline_<code> table for distinct tracks and each track's newest time. Tracks whose
 * newest time is older than cur_date minus TimerManager.PERIOD are recorded with readable names.
 * One connection is reused throughout and closed in the finally block.
 */
package check;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

import util.DBUtils;

public class NFDFlightDataTimerTask extends TimerTask{
    
    /**
     * Reference time fixed when the task is built; every run measures staleness against it, not
     * against the current clock.
     */
    Date cur_date;
    
    public NFDFlightDataTimerTask(Date cur_date) {
        this.cur_date=cur_date;
    }

    @Override
    public void run() {
        PreparedStatement ps=null;
        ResultSet rs=null;
        Connection conn=DBUtils.getConnection();
        // Column 1 is the station code and column 2 its name; the two lists stay parallel by
        // index.
        String sql="select * from check_list_station";
        ArrayList<String > codes=new ArrayList<>();
        ArrayList<String> names=new ArrayList<>();
        try {
            ps=conn.prepareStatement(sql);
            rs=ps.executeQuery();
            while(rs.next()){
                codes.add(rs.getString(1));
                names.add(rs.getString(2));
            }
            rs.close();
            ps.close();
            // Emptied before the scan so the table holds only this run's results; an SQL failure
            // later leaves it partly filled.
            String del_sql="delete  from exception_endline";
            ps=conn.prepareStatement(del_sql);
            ps.executeUpdate();
            ps.close();
            for (int i = 0; i < codes.size(); i++) {
                String select_track="select track from "+"endline_"+codes.get(i)+" group by track";
                // The newest time for one track; with no rows for a track nothing is recorded.
                String select_time="select time from "+"endline_"+codes.get(i)+ " where track=? Order By time desc limit 0,1";
                ps=conn.prepareStatement(select_track);
                rs=ps.executeQuery();
                ArrayList<String> tracks=new ArrayList<>();
                while(rs.next()){
                    tracks.add(rs.getString(1));
                }
                ps.close();
                rs.close();
                for(int j=0;j<tracks.size();j++){
                    ps=conn.prepareStatement(select_time);
                    ps.setString(1, tracks.get(j));
                    rs=ps.executeQuery();
                    if(rs.next()){
                    Timestamp t = rs.getTimestamp(1);
                        // track has not reported for more than 30 minutes
                        if(t.getTime()<(cur_date.getTime()-TimerManager.PERIOD)) {
                            ps.close();
                            rs.close();
                            String sel_track="select name from check_list_track where code=?";
                            ps=conn.prepareStatement(sel_track);
                            ps.setString(1, tracks.get(j));
                            rs=ps.executeQuery();
                            String track="";
                            if(rs.next()){
                                track=rs.getString(1);
                            }
                            // Falls back to the raw track code when check_list_track has no name
                            // for it.
                            if(track.equals("")) {
                                track=tracks.get(j);
                            }
                            ps.close();
                            String insert_sql="insert into exception_endline values(?,?,?)";
                            ps=conn.prepareStatement(insert_sql);
                            // The key joins station code and track code, and the label joins
                            // station name and track name.
                            ps.setString(1, codes.get(i)+tracks.get(j));
                            ps.setString(2, names.get(i)+track);
                            ps.setTimestamp(3,t);
                            ps.executeUpdate();
                            ps.close();
                        }
                    }
                    
                }
            }
        } catch (SQLException e) {
            // The first SQL failure ends the whole run, so the remaining stations are skipped.
            e.printStackTrace();
        }finally{
            DBUtils.closeAll(conn, ps, rs);
        }
    }

}
