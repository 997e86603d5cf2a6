/*
 * Value key for a tester head and site, compared by both numbers.
 */
package spry.model.equipment;

public record TesterHeadSite(int head, int site) {
}
