/*
 * Empty class with no members, fields or behaviour.
 */
package py3d.dialog2;

public class Placeholder {
}
