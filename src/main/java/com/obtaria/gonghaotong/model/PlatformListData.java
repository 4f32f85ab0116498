/*
 * Holds one reply envelope: a retcode, a message and a list of PlatformList records. The class
 * only stores values through getters and setters.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class PlatformListData {

	private int retcode;
	private String msg;
	/**
	 * Null until set; an empty list and a missing list are different states for callers.
	 */
	private List<PlatformList> data;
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
	public List<PlatformList> getData() {
		return data;
	}
	public void setData(List<PlatformList> data) {
		this.data = data;
	}


	
	/**
	 * One list entry. Every field is a String except hyname.
	 */
	public static class PlatformList{
		private String bntid;
		private String typeid;
		private String state;
		private String fid;
		private String fansnum;
		private String hyeid;
		private String icon_pic;
		/**
		 * Typed as Object, unlike every other field, so callers must check its runtime type before
		 * use.
		 */
		private Object hyname;
		private String zbname;
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getBntid() {
			return bntid;
		}
		public void setBntid(String bntid) {
			this.bntid = bntid;
		}
		public String getTypeid() {
			return typeid;
		}
		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}
		public String getFid() {
			return fid;
		}
		public void setFid(String fid) {
			this.fid = fid;
		}
		public String getFansnum() {
			return fansnum;
		}
		public void setFansnum(String fansnum) {
			this.fansnum = fansnum;
		}
		public String getHyeid() {
			return hyeid;
		}
		public void setHyeid(String hyeid) {
			this.hyeid = hyeid;
		}
		public String getIcon_pic() {
			return icon_pic;
		}
		public void setIcon_pic(String icon_pic) {
			this.icon_pic = icon_pic;
		}
		/**
		 * Returns the stored Object unchanged; no conversion to String takes place.
		 */
		public Object getHyname() {
			return hyname;
		}
		public void setHyname(Object hyname) {
			this.hyname = hyname;
		}
		public String getZbname() {
			return zbname;
		}
		public void setZbname(String zbname) {
			this.zbname = zbname;
		}
		

		
		
	}
	

}
