/*
 * Java peer of a managed activity type. The static block registers the class with the Mono runtime
 * under its managed name, with an empty method list, so no overrides are declared here. Each
 * constructor activates the managed object only when the object is exactly ActivityBase; a
 * subclass's own constructor does that instead. refList holds the objects the runtime adds and
 * keeps them reachable until monodroidClearReferences empties it.
 */
package crc643f13a9f31e2f1a09;

/**
 * Abstract base of the app's activities, over the androidx activity that hosts fragments. Its own
 * behaviour is managed, and subclasses register their own overrides.
 */
abstract public class ActivityBase
	extends androidx.fragment.app.FragmentActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Activities.ActivityBase, TaxFreeShopping.Droid", ActivityBase.class, __md_methods);
	}


	public ActivityBase ()
	{
		super ();
		if (getClass () == ActivityBase.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Activities.ActivityBase, TaxFreeShopping.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public ActivityBase (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ActivityBase.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Activities.ActivityBase, TaxFreeShopping.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
		}
	}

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
