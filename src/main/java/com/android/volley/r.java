package com.android.volley;

class r {

	public final String name;
	public final long time;
	public final long ch;

	public r(String name, long ch, long time) {
		this.name = name;
		this.ch = ch;
		this.time = time;
	}

}
