/*
 * Reacts to a camera device's state changes (opened, disconnected, or failed with an error code)
 * by passing the device, and the code, to managed code. The static block registers three native
 * handlers, a constructor activates the managed peer with or without the camera fragment, and each
 * override forwards its arguments unchanged.
 */
package telnono;

public class CameraStateListener
	extends android.hardware.camera2.CameraDevice.StateCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The third entry's signature ends in an int parameter, matching onError's extra error
		// argument.
		__md_methods = 
			"n_onOpened:(Landroid/hardware/camera2/CameraDevice;)V:GetOnOpened_Landroid_hardware_camera2_CameraDevice_Handler\n" +
			"n_onDisconnected:(Landroid/hardware/camera2/CameraDevice;)V:GetOnDisconnected_Landroid_hardware_camera2_CameraDevice_Handler\n" +
			"n_onError:(Landroid/hardware/camera2/CameraDevice;I)V:GetOnError_Landroid_hardware_camera2_CameraDevice_IHandler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Fragments.CameraStateListener, TaxFreeShopping.Droid", CameraStateListener.class, __md_methods);
	}


	public CameraStateListener ()
	{
		super ();
		if (getClass () == CameraStateListener.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraStateListener, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public CameraStateListener (fragments.FragmentWithCamera camera)
	{
		super ();
		if (getClass () == CameraStateListener.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Fragments.CameraStateListener, TaxFreeShopping.Droid", "TaxFreeShopping.Droid.Fragments.FragmentWithCamera, TaxFreeShopping.Droid", this, new java.lang.Object[] { camera });
		}
	}


	@Override
	public void onOpened (android.hardware.camera2.CameraDevice device)
	{
		n_onOpened (device);
	}

	private native void n_onOpened (android.hardware.camera2.CameraDevice device);


	@Override
	public void onDisconnected (android.hardware.camera2.CameraDevice device)
	{
		n_onDisconnected (device);
	}

	private native void n_onDisconnected (android.hardware.camera2.CameraDevice device);


	/**
	 * The error is a camera2 device error code passed through as is; the Java side does not
	 * interpret it.
	 */
	@Override
	public void onError (android.hardware.camera2.CameraDevice device, int error)
	{
		n_onError (device, error);
	}

	private native void n_onError (android.hardware.camera2.CameraDevice device, int error);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means a peer that never receives a reference allocates no list.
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
