/*
 * Static flags that MainActivityTest expects the home's camera and gallery taps to set, one true
 * and the other false.
 */
package alrera.makemeold.agepreditctor.agingface.model;

public class Constant {
    public static boolean iscameraclick;
    public static boolean isgalleryclick;
}
