package com.dalvalio.unity.ulitewebview;

public final class R {
	private R(){}
	
	public static final class drawable{
		public static final int back = 0x7f020001;
		private drawable(){}
	}
	
	public static final class id{
		public static final int title = 0x7f03001b;
		private id(){}
	}
	
	public static final class string{
		public static final int app_name = 0x7f060000;
		private string(){}
	}
}
