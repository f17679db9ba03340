/*
 * Tracks setup of a camera2 capture session: when the session finishes configuring, or fails to,
 * it is passed to managed code. The class registers its two native handlers at class load,
 * activates a managed peer from a constructor, and forwards each state callback without acting on
 * it in Java.
 */
package telnono;

public class CameraCaptureSessionCallback
	extends android.hardware.camera2.CameraCaptureSession.StateCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Both entries take one CameraCaptureSession and return void, matching the two overrides
		// below.
		__md_methods = 
			"n_onConfigureFailed:(Landroid/hardware/camera2/CameraCaptureSession;)V:GetOnConfigureFailed_Landroid_hardware_camera2_CameraCaptureSession_Handler\n" +
			"n_onConfigured:(Landroid/hardware/camera2/CameraCaptureSession;)V:GetOnConfigured_Landroid_hardware_camera2_CameraCaptureSession_Handler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.CameraCaptureSessionCallback, TaxFreeShopping.Droid", CameraCaptureSessionCallback.class, __md_methods);
	}


	public CameraCaptureSessionCallback ()
	{
		super ();
		// Activation runs only for this exact class, leaving a subclass to activate its own peer
		// once.
		if (getClass () == CameraCaptureSessionCallback.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraCaptureSessionCallback, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public CameraCaptureSessionCallback (fragments.FragmentWithCamera camera)
	{
		super ();
		if (getClass () == CameraCaptureSessionCallback.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraCaptureSessionCallback, TaxFreeShopping.Droid", "TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", this, new java.lang.Object[] { camera });
		}
	}


	/**
	 * Camera2 calls this instead of onConfigured when the requested session configuration cannot
	 * be set up; whatever follows is decided by the managed handler.
	 */
	@Override
	public void onConfigureFailed (android.hardware.camera2.CameraCaptureSession session)
	{
		n_onConfigureFailed (session);
	}

	private native void n_onConfigureFailed (android.hardware.camera2.CameraCaptureSession session);


	@Override
	public void onConfigured (android.hardware.camera2.CameraCaptureSession session)
	{
		n_onConfigured (session);
	}

	private native void n_onConfigured (android.hardware.camera2.CameraCaptureSession session);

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
		// Does nothing when no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
