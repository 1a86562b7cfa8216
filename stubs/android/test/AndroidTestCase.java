// Stand-in for android.test.AndroidTestCase (the legacy android.test.base library, which the
// android-all jar does not hold): the type http/TextHttp extends. Nothing runs it.
package android.test;

public class AndroidTestCase {
}
