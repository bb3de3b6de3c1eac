/*
 * Holds three adjacent compile-time int constants as named resource ids.
 */
package app.ids;

public final class ResourceIdSet {

	public final static int firstResourceId = 0x7f0600c3;
	public final static int secondResourceId = 0x7f0600c4;
	public final static int thirdResourceId = 0x7f0600c5;
}
