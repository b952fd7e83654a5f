/*
 * Declares the contract for storing a batch of received text lines.
 */
package biz;

import java.util.ArrayList;

public interface IBiz {
	boolean insert(ArrayList<String> texts);
}
