// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private final Vector children = new Vector();

	public Group() {
	}

	public void addChild(Node child) {
		if (child == null)
			throw new NullPointerException();
		if (child == this || child instanceof World || (child.parent != null && child.parent != this))
			throw new IllegalArgumentException();
		if (child.parent == null) {
			children.addElement(child);
			child.parent = this;
		}
	}

	public void removeChild(Node child) {
		if (child != null && children.removeElement(child))
			child.parent = null;
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
