// Stand-in for Glide 3's RequestManagerTreeNode.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.manager;

/**
 * A node of the tree of request managers that RequestManagerFragment exposes. This stand-in walks
 * no such tree, so the node has no members.
 */
public interface RequestManagerTreeNode {
}
