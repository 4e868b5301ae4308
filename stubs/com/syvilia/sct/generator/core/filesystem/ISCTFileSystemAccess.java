// Stand-in for the statechart framework's class ISCTFileSystemAccess (not the framework's code).
package com.syvilia.sct.generator.core.filesystem;

import org.eclipse.xtext.generator.IFileSystemAccess;

/**
 * File system access of a generator run. Output configuration names are location keys:
 * DEFAULT_OUTPUT (inherited) and LIBRARY_TARGET_FOLDER.
 */
public interface ISCTFileSystemAccess extends IFileSystemAccess {
  String LIBRARY_TARGET_FOLDER = "LIBRARY_TARGET_FOLDER";
}
