/*
 * Storage operations for received device lines; each reports success as a boolean.
 */
package dao;

import java.util.ArrayList;

public interface IDao {
	boolean insertLineV1(ArrayList<String> text,int mark);
	boolean insertLineYuquan(String text);
	boolean insertLineV2(ArrayList<String> text);
}
