// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback;

/** The agent that the SDK connectors report to. */
public interface IAgent {
}
