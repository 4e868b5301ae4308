package com.garvolio.create.base.generator.core.artifacts;

/**
 * An artifact that produces the text of the file it is configured for.
 */
public interface IContent {
  /**
   * The whole text of the file. CSharpFile answers an empty string when it has nothing to render.
   */
  String content();
}
