/*
 * Holds one reply envelope: a numeric retcode, a message and a single OrderStatus record. The
 * class only stores values through plain getters and setters, with no checks or conversion. Every
 * OrderStatus value is a String, so times, amounts and counts are kept as text.
 */
package com.obtaria.gonghaotong.model;

public class OrderStatusData {

	/**
	 * Status code of the reply. As an int it reads 0 until it is set.
	 */
	private int retcode;
	private String msg;
	/**
	 * Single nested record rather than a list. It stays null until setData is called.
	 */
	private OrderStatus data;
	public int getRetcode() {
		return retcode;
	}
	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public OrderStatus getData() {
		return data;
	}
	public void setData(OrderStatus data) {
		this.data = data;
	}

	
	/**
	 * Flat record of string fields. Field names keep their underscore spelling, and each getter
	 * and setter mirrors that spelling (for example getAdd_time), so renaming a field also means
	 * renaming its accessors.
	 */
	public static class OrderStatus{
		private String acid;
		private String title;
		private String add_time;
		private String wcnum;
		private String order_pic;
		private String seltime;
		private String finish_time;
		/**
		 * Kept as text, so any sum or comparison needs parsing by the caller first.
		 */
		private String order_amount;
		private String pay_article;
		private String pay_tguang;
		private String pay_index;
		private String hint;
		private String fd_mobile;
		private String real_name;
		private String acname;
		private String num;
		private String fdid;
		private String acuser_name;
		
		/**
		 * Accessors are not in field order; each one reads or writes only its own field.
		 */
		public String getFd_mobile() {
			return fd_mobile;
		}
		public void setFd_mobile(String fd_mobile) {
			this.fd_mobile = fd_mobile;
		}
		public String getAcuser_name() {
			return acuser_name;
		}
		public void setAcuser_name(String acuser_name) {
			this.acuser_name = acuser_name;
		}
		public String getFdid() {
			return fdid;
		}
		public void setFdid(String fdid) {
			this.fdid = fdid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getReal_name() {
			return real_name;
		}
		public void setReal_name(String real_name) {
			this.real_name = real_name;
		}
		public String getAcid() {
			return acid;
		}
		public void setAcid(String acid) {
			this.acid = acid;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getHint() {
			return hint;
		}
		public void setHint(String hint) {
			this.hint = hint;
		}
		public String getWcnum() {
			return wcnum;
		}
		public void setWcnum(String wcnum) {
			this.wcnum = wcnum;
		}
		public String getOrder_pic() {
			return order_pic;
		}
		public void setOrder_pic(String order_pic) {
			this.order_pic = order_pic;
		}
		public String getSeltime() {
			return seltime;
		}
		public void setSeltime(String seltime) {
			this.seltime = seltime;
		}
		public String getFinish_time() {
			return finish_time;
		}
		public void setFinish_time(String finish_time) {
			this.finish_time = finish_time;
		}
		public String getOrder_amount() {
			return order_amount;
		}
		public void setOrder_amount(String order_amount) {
			this.order_amount = order_amount;
		}
		public String getPay_article() {
			return pay_article;
		}
		public void setPay_article(String pay_article) {
			this.pay_article = pay_article;
		}
		public String getPay_tguang() {
			return pay_tguang;
		}
		public void setPay_tguang(String pay_tguang) {
			this.pay_tguang = pay_tguang;
		}
		public String getPay_index() {
			return pay_index;
		}
		public void setPay_index(String pay_index) {
			this.pay_index = pay_index;
		}
		public String getAcname() {
			return acname;
		}
		public void setAcname(String acname) {
			this.acname = acname;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}	
		
	}
	

}
