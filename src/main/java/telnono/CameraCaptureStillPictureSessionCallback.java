/*
 * Handles completion of a still-picture capture request by handing the session, the request and
 * its total result to managed code. It has no progress override, so partial results go to the
 * inherited callback, which does nothing. The static block binds the one native method, and a
 * constructor activates the managed peer, optionally with the camera fragment.
 */
package telnono;

public class CameraCaptureStillPictureSessionCallback
	extends android.hardware.camera2.CameraCaptureSession.CaptureCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// A single entry, since onCaptureCompleted is the only callback this class overrides.
		__md_methods = 
			"n_onCaptureCompleted:(Landroid/hardware/camera2/CameraCaptureSession;Landroid/hardware/camera2/CaptureRequest;Landroid/hardware/camera2/TotalCaptureResult;)V:GetOnCaptureCompleted_Landroid_hardware_camera2_CameraCaptureSession_Landroid_hardware_camera2_CaptureRequest_Landroid_hardware_camera2_TotalCaptureResult_Handler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.CameraCaptureStillPictureSessionCallback, TaxFreeShopping.Droid", CameraCaptureStillPictureSessionCallback.class, __md_methods);
	}


	public CameraCaptureStillPictureSessionCallback ()
	{
		super ();
		if (getClass () == CameraCaptureStillPictureSessionCallback.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraCaptureStillPictureSessionCallback, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The fragment argument is passed only to the managed constructor; no Java field keeps it.
	 */
	public CameraCaptureStillPictureSessionCallback (fragments.FragmentWithCamera camera)
	{
		super ();
		if (getClass () == CameraCaptureStillPictureSessionCallback.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraCaptureStillPictureSessionCallback, TaxFreeShopping.Droid", "TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", this, new java.lang.Object[] { camera });
		}
	}


	/**
	 * Runs once per finished request with the full result; the three arguments go to the managed
	 * handler unchanged.
	 */
	@Override
	public void onCaptureCompleted (android.hardware.camera2.CameraCaptureSession session, android.hardware.camera2.CaptureRequest request, android.hardware.camera2.TotalCaptureResult result)
	{
		n_onCaptureCompleted (session, request, result);
	}

	private native void n_onCaptureCompleted (android.hardware.camera2.CameraCaptureSession session, android.hardware.camera2.CaptureRequest request, android.hardware.camera2.TotalCaptureResult result);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so an object that never receives a reference holds
		// no list.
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
