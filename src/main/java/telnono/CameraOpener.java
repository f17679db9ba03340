/*
 * A Runnable whose run body lives in managed code, built with what opening a camera needs: the
 * activity, a semaphore, a camera id, a state listener and a handler. These reach only the managed
 * peer at activation; no Java field keeps them.
 */
package telnono;

public class CameraOpener
	implements
		java.lang.Runnable,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry adds a fourth field naming the invoker type for the Runnable interface that
		// declares run.
		__md_methods = 
			"n_run:()V:GetRunHandler:Java.Lang.IRunnableInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.CameraOpener, TaxFreeShopping.Droid", CameraOpener.class, __md_methods);
	}


	public CameraOpener ()
	{
		super ();
		if (getClass () == CameraOpener.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraOpener, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public CameraOpener (android.app.Activity activity, java.util.concurrent.Semaphore semaphore, java.lang.String cameraId, telnono.CameraStateListener listener, android.os.Handler handler)
	{
		super ();
		if (getClass () == CameraOpener.class) {
			// The five type names, separated by colons, must stay in the same order as the
			// argument array so the managed constructor receives each value in its place.
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraOpener, TaxFreeShopping.Droid", "Android.App.Activity, Mono.Android:Java.Util.Concurrent.Semaphore, Mono.Android:System.String, mscorlib:TaxFreeShopping.Droid.Fragments.CameraStateListener, TaxFreeShopping.Droid:Android.OS.Handler, Mono.Android", this, new java.lang.Object[] { activity, semaphore, cameraId, listener, handler });
		}
	}


	/**
	 * Runs on whatever thread executes this Runnable; the forwarding adds no synchronisation of
	 * its own.
	 */
	@Override
	public void run ()
	{
		n_run ();
	}

	private native void n_run ();

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
