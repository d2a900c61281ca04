/*
 * Lets a page report its identifier, Java class and class name.
 */
package ai.enjoy.base;

public interface IPageIdentifier {
    String getIdentifier();
    Class getJavaClass();
    String getClassName();
}
