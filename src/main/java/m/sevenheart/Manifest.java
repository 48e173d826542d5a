/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package m.sevenheart;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="m.sevenheart.permission.JPUSH_MESSAGE";
  }
}
