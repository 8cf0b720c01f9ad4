// Stand-in for the zip engine's core (package core): the bean that hosts an engine.
package core;

/** Marks a bean that owns a zip engine. */
public interface EngineHost {
}
