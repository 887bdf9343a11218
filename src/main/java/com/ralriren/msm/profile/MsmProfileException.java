/*
 * Unchecked exception for profile errors, passing an optional message and cause to
 * RuntimeException.
 */
package com.ralriren.msm.profile;

public class MsmProfileException  extends RuntimeException{

	public MsmProfileException(){
		super();
	}
	
	public MsmProfileException( String msg ){
		super( msg );
	}
	
	public MsmProfileException( Throwable thr ){
		super( thr );
	}
	
	public MsmProfileException( String msg, Throwable thr ){
		super( msg, thr );
	}
	
}
