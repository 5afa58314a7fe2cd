/*
 * Interface that maps a string id to a JFace ImageDescriptor.
 */
package com.ez.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ImageDescriptorProvider {
	ImageDescriptor getImageDescriptor(String id);
}
