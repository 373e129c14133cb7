/*
 * Bundles one ad's objects, loader thread, counters, ready flag, container and JSON configs as
 * public mutable fields.
 */
package com.eq4096.up.pangle;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class ADInfo {
	public Object ad;
	public Object listen;
	public Object callback;
	public Object resp;
	public LoadThread loader_thread;
	public int max, count_a, count_b;
	public boolean ready = false;
	public ViewGroup container;
	
	public JSONObject config;
	public JSONObject req;
	public JSONObject adconfig;
	
	/**
	 * Only hides the container, and throws if container is null.
	 */
	public void destroy(){
		//hide
		container.setVisibility(View.GONE);
		
	}
}
