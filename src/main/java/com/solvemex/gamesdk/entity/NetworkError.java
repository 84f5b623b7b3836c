package com.solvemex.gamesdk.entity;

import java.io.Serializable;

public class NetworkError implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Only queryNetworkErrors fills this. add ignores it and lets the database assign the id.
	 */
	public String nid;
	public String ntime;
	public String naction;
	public String ncode;
	public String nstatus;
	
	public NetworkError(){
		
	}

	@Override
	public String toString() {
		return "NetworkError [nid=" + nid + ", ntime=" + ntime
				+ ", naction=" + naction + ", ncode=" + ncode + ", nstatus="
				+ nstatus + "]";
	}
}
