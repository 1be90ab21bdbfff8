// Stand-in for the image loader's RequestManagerTreeNode (obfuscated com.a.a.e.l, from a Glide 3.x
// build); no registry serves that build.
package com.a.a.e;

/**
 * A node of the tree of request managers that RequestManagerFragment exposes. This stand-in walks
 * no such tree, so the node has no members.
 */
public interface l {
}
