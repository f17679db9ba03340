/*
 * An activity whose create, resume and pause steps run in managed code. The static block binds the
 * three native methods, a constructor activates the managed peer, and each lifecycle override only
 * forwards to its native counterpart, so no superclass version is called from the Java side.
 */
package quaderen;

public class DiscoverMerchantListFilterActivity
	extends crc643f13a9f31e2f1a09.ActivityBase
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Activities.Discover.DiscoverMerchantListFilterActivity, TaxFreeShopping.Droid", DiscoverMerchantListFilterActivity.class, __md_methods);
	}


	public DiscoverMerchantListFilterActivity ()
	{
		super ();
		if (getClass () == DiscoverMerchantListFilterActivity.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Activities.Discover.DiscoverMerchantListFilterActivity, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The layout id goes both to the base constructor and to the managed peer, whose matching
	 * constructor is picked by the single type name in the second argument.
	 */
	public DiscoverMerchantListFilterActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == DiscoverMerchantListFilterActivity.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Activities.Discover.DiscoverMerchantListFilterActivity, TaxFreeShopping.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
		}
	}


	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();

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
		// Clearing keeps the list object for later adds rather than setting it back to null.
		if (refList != null)
			refList.clear ();
	}
}
