/*
 * Callback with an empty body: it accepts a message, three ints and a type, and ignores them all.
 */
package com.rendarex.cakeshop;

public class ProcessNotice {

	public void notice(String strmsg,int msg1, int msg2 ,int msg3, int type){
	}
}
