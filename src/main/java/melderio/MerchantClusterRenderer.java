/*
 * Lets a Google Maps cluster renderer hand two rendering decisions to managed code on Mono:
 * whether a cluster is drawn as one cluster marker, and how each single item's marker options are
 * set before it is drawn. The static block registers the class's native methods with the runtime
 * before any instance exists. The constructor then creates the managed peer, and each overridden
 * callback forwards its arguments to a native method bound by that registration.
 */
package melderio;

public class MerchantClusterRenderer
	extends com.google.maps.android.clustering.view.DefaultClusterRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry pairs a native method name, its JNI signature and the managed
		// handler that supplies the body; the trailing empty string closes the list.
		__md_methods = 
			"n_shouldRenderAsCluster:(Lcom/google/maps/android/clustering/Cluster;)Z:GetShouldRenderAsCluster_Lcom_google_maps_android_clustering_Cluster_Handler\n" +
			"n_onBeforeClusterItemRendered:(Lcom/google/maps/android/clustering/ClusterItem;Lcom/google/android/gms/maps/model/MarkerOptions;)V:GetOnBeforeClusterItemRendered_Lcom_google_maps_android_clustering_ClusterItem_Lcom_google_android_gms_maps_model_MarkerOptions_Handler\n" +
			"";
		mono.android.Runtime.register ("TaxFreeShopping.Droid.Utils.Map.MerchantClusterRenderer, TaxFreeShopping.Droid", MerchantClusterRenderer.class, __md_methods);
	}


	public MerchantClusterRenderer (android.content.Context context, com.google.android.gms.maps.GoogleMap map, com.google.maps.android.clustering.ClusterManager manager)
	{
		super (context, map, manager);
		// Only the exact class activates here, so a subclass that runs its own activation does not
		// create a second managed peer.
		if (getClass () == MerchantClusterRenderer.class) {
			mono.android.TypeManager.Activate ("TaxFreeShopping.Droid.Utils.Map.MerchantClusterRenderer, TaxFreeShopping.Droid", "Android.Content.Context, Mono.Android:Android.Gms.Maps.GoogleMap, Xamarin.GooglePlayServices.Maps:Com.Google.Maps.Android.Clustering.ClusterManager, GoogleMapsUtilityBinding", this, new java.lang.Object[] { context, map, manager });
		}
	}


	@Override
	public boolean shouldRenderAsCluster (com.google.maps.android.clustering.Cluster cluster)
	{
		return n_shouldRenderAsCluster (cluster);
	}

	private native boolean n_shouldRenderAsCluster (com.google.maps.android.clustering.Cluster cluster);


	@Override
	public void onBeforeClusterItemRendered (com.google.maps.android.clustering.ClusterItem item, com.google.android.gms.maps.model.MarkerOptions options)
	{
		n_onBeforeClusterItemRendered (item, options);
	}

	private native void n_onBeforeClusterItemRendered (com.google.maps.android.clustering.ClusterItem item, com.google.android.gms.maps.model.MarkerOptions options);

	/**
	 * Holds Java references to objects the managed peer keeps, so the Java garbage collector does
	 * not free them while in use; created on the first add, and duplicates are kept.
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
