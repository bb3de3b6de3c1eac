/*
 * Holds one compile-time int constant named resourceId.
 */
package app.ids;

public final class ResourceId {

	public final static int resourceId = 0x7f0303f7;
}
