/*
 * Receives camera2 capture callbacks and passes both the partial results reported during a capture
 * and the final total result to managed code. Static registration binds the two native handlers.
 * Either constructor activates the managed peer, the second also handing over the camera fragment,
 * and each override forwards all three arguments unchanged.
 */
package telnono;

public class CameraCaptureListener
	extends android.hardware.camera2.CameraCaptureSession.CaptureCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two entries, one per override below; each signature takes a session, a request and a
		// result and returns void.
		__md_methods = 
			"n_onCaptureCompleted:(Landroid/hardware/camera2/CameraCaptureSession;Landroid/hardware/camera2/CaptureRequest;Landroid/hardware/camera2/TotalCaptureResult;)V:GetOnCaptureCompleted_Landroid_hardware_camera2_CameraCaptureSession_Landroid_hardware_camera2_CaptureRequest_Landroid_hardware_camera2_TotalCaptureResult_Handler\n" +
			"n_onCaptureProgressed:(Landroid/hardware/camera2/CameraCaptureSession;Landroid/hardware/camera2/CaptureRequest;Landroid/hardware/camera2/CaptureResult;)V:GetOnCaptureProgressed_Landroid_hardware_camera2_CameraCaptureSession_Landroid_hardware_camera2_CaptureRequest_Landroid_hardware_camera2_CaptureResult_Handler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.CameraCaptureListener, TaxFreeShopping.Droid", CameraCaptureListener.class, __md_methods);
	}


	public CameraCaptureListener ()
	{
		super ();
		if (getClass () == CameraCaptureListener.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraCaptureListener, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The fragment is not stored on the Java side; it reaches only the managed peer through the
	 * activation array, whose order must match the type list before it.
	 */
	public CameraCaptureListener (fragments.FragmentWithCamera camera)
	{
		super ();
		if (getClass () == CameraCaptureListener.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraCaptureListener, TaxFreeShopping.Droid", "TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", this, new java.lang.Object[] { camera });
		}
	}


	@Override
	public void onCaptureCompleted (android.hardware.camera2.CameraCaptureSession session, android.hardware.camera2.CaptureRequest request, android.hardware.camera2.TotalCaptureResult result)
	{
		n_onCaptureCompleted (session, request, result);
	}

	private native void n_onCaptureCompleted (android.hardware.camera2.CameraCaptureSession session, android.hardware.camera2.CaptureRequest request, android.hardware.camera2.TotalCaptureResult result);


	/**
	 * Camera2 may call this zero or more times for a request before onCaptureCompleted, each time
	 * with a partial CaptureResult rather than a TotalCaptureResult.
	 */
	@Override
	public void onCaptureProgressed (android.hardware.camera2.CameraCaptureSession session, android.hardware.camera2.CaptureRequest request, android.hardware.camera2.CaptureResult result)
	{
		n_onCaptureProgressed (session, request, result);
	}

	private native void n_onCaptureProgressed (android.hardware.camera2.CameraCaptureSession session, android.hardware.camera2.CaptureRequest request, android.hardware.camera2.CaptureResult result);

	/**
	 * Keeps objects the managed peer refers to reachable for the Java collector until
	 * monodroidClearReferences runs.
	 */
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
