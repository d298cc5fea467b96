package de.valvolix.ChestBackpack.main;

import java.util.HashMap;
import java.util.Map;

/**
 * A Runnable that keeps the parameters it was made with and a data map its callers fill before a run.
 */
public abstract class MyRunnable implements Runnable {
	public Object[] params = null;
	public Map<String, Object> data = new HashMap<String, Object>();
	
	public MyRunnable(Object... params) {
		this.params = params;
	}
}
