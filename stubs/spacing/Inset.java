// Stands in for an unidentified library value that InsetsHolder keeps in pairs (type only).
package spacing;

public class Inset {
}
