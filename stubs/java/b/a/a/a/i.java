/*
 * Stand-in for the shrunk crash reporting kit b.a.a.a.i (Fabric's Kit): a plain stand-in.
 */
package b.a.a.a;

/**
 * A kit handed to e.a(Context, i...).
 */
public abstract class i {
}
