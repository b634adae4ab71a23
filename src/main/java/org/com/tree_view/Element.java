/*
 * Holds one tree node's text, depth, course id, parent's course id and child flag, all fixed at
 * construction; only the expanded flag can change, through setExpanded.
 */
package org.com.tree_view;

/**
 * One node of the course tree: TreeViewAdapter shows it, WordsDictFragment builds the tree from
 * the course catalogue and opens or closes it through parentId and expanded.
 */
public class Element {
	private String contentText;
	private int level;				//树的层级，0为根
	private int id;					//课程ID
	private int parentId;			//父节点的课程ID
	/**
	 * Set by whoever builds the node; nothing here checks it against real children.
	 */
	private boolean hasChildren;
	private boolean isExpanded;

	public Element(String contentText, int level, int id, int parentId, boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parentId = parentId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
