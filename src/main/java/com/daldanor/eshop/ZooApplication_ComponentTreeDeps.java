package com.daldanor.eshop;

/**
 * Has no members, so only the type itself can be referred to.
 */
public final class ZooApplication_ComponentTreeDeps {
}
