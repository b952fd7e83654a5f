/*
 * Dispatches lines by count: one goes to insertLineYuquan, two to insertLineV1 with mark 1, and
 * larger batches send only their first two with mark 2.
 */
package biz;

import dao.Dao;
import dao.IDao;

import java.util.ArrayList;

public class Biz implements IBiz{
	IDao dao=new Dao();
	
	@Override
	public boolean insert(ArrayList<String> texts) {
		boolean flag=false;
		if (texts.size()==1) {
			flag=dao.insertLineYuquan(texts.get(0));
		}else if(texts.size()==2){
			flag=dao.insertLineV1(texts,1);
		}else{
			ArrayList<String> list=new ArrayList<>();
			list.add(texts.get(0));
			list.add(texts.get(1));
			flag=dao.insertLineV1(list,2);
		}
		return flag;
	}
}
