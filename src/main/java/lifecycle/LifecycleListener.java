package lifecycle;

/**
 * Told when the page that owns a target starts, stops or is destroyed.
 */
public interface LifecycleListener
{
	void onStart();
	
	void onStop();
	
	void onDestroy();
}
