package com.daldanor.eshop;

/**
 * The method takes an existing ZooApplication, creates none and returns nothing.
 */
public interface ZooApplication_GeneratedInjector {
    void injectZooApplication(ZooApplication app);
}
