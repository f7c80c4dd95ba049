/*
 * Theme id strings that key LightInfo's per-theme light maps.
 */
package Utils;

public interface ThemeChecker {
    String TCS = "tcs";
    String CHERRY = "cherry";
    String TIREPROS = "tirePros";
}
