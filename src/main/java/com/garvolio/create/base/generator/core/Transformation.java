package com.garvolio.create.base.generator.core;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Base of model-to-model transformations. A transformation maps a source model to its target, then
 * redirects the references of both scopes to the transformed declarations and finally lets the
 * subclass modify the finished target.
 */
public abstract class Transformation<A extends EObject, B extends EObject> {
  /**
   * Field injection: an instance created with new keeps this null, and transformReferences then
   * fails on the first traced element.
   */
  @Inject
  @Extension
  protected OriginTracing _originTracing;

  /**
   * Roots whose contents are the sources of the transformation.
   */
  protected List<EObject> sourceScopes = new ArrayList<EObject>();

  /**
   * Roots whose contents are the results of the transformation.
   */
  protected List<EObject> targetScopes = new ArrayList<EObject>();

  /**
   * References are redirected after the target has been built and before it is modified, so
   * modifyTarget sees the final references.
   */
  public B transform(final A source) {
    // toTarget is expected to register its roots through transformedRootFrom. With no registered
    // scopes, transformReferences changes nothing.
    final B target = this.toTarget(source);
    this.transformReferences();
    this.modifyTarget(target);
    return target;
  }

  /**
   * Builds the target and registers the source and target roots it used.
   */
  protected abstract B toTarget(A source);

  /**
   * Hook with no default behaviour. It runs after all references have been redirected.
   */
  protected void modifyTarget(final B target) {
  }

  /**
   * Registers a pair of roots. Registering a root twice has no further effect.
   */
  protected void transformedRootFrom(final EObject targetRoot, final EObject sourceRoot) {
    if (!this.targetScopes.contains(targetRoot)) {
      this.targetScopes.add(targetRoot);
    }
    if (!this.sourceScopes.contains(sourceRoot)) {
      this.sourceScopes.add(sourceRoot);
    }
  }

  /**
   * Every traced declaration of the target scopes is mapped from its origin, as long as that origin
   * lies in a source scope. References in both scopes are then redirected along this map.
   */
  protected void transformReferences() {
    // eAllContents excludes the root itself, so a root is never a source declaration. The set
    // makes the origin check in the loop below a hash lookup.
    final Set<NamedElement> sourceDeclarations = IteratorExtensions.<NamedElement>toSet(
      Iterators.<NamedElement>filter(Iterators.concat(IteratorExtensions.map(this.sourceScopes.iterator(), (EObject it) -> it.eAllContents())), NamedElement.class));
    final Map<NamedElement, NamedElement> sourceToTarget = new HashMap<NamedElement, NamedElement>();
    for (final EObject scope : this.targetScopes) {
      final List<NamedElement> targets = IteratorExtensions.<NamedElement>toList(Iterators.<NamedElement>filter(scope.eAllContents(), NamedElement.class));
      for (final NamedElement it : targets) {
        final Object origin = this._originTracing.origin(it);
        // Untraced targets and targets whose origin lies outside the source scopes are not mapped.
        // If two targets share an origin, put() keeps the later one in scope order.
        if ((origin instanceof NamedElement) && sourceDeclarations.contains(origin)) {
          sourceToTarget.put(((NamedElement) origin), it);
        }
      }
    }
    // Source scopes are visited first, then target scopes. Both are redirected, so source elements
    // still pointing at source declarations end up pointing at the transformed ones too.
    final List<EObject> scopes = new ArrayList<EObject>(this.sourceScopes);
    scopes.addAll(this.targetScopes);
    for (final EObject scope : scopes) {
      // The contents are copied into a list first, so setting references while retargeting cannot
      // disturb the tree traversal.
      final List<EObject> contents = IteratorExtensions.<EObject>toList(scope.eAllContents());
      for (final EObject it : contents) {
        this.retargetDeclarationReferences(it, sourceToTarget);
      }
    }
  }

  protected <T extends EObject> T copy(final T eObject) {
    return EcoreUtil.<T>copy(eObject);
  }

  protected <T> T ifPresent(final T value, final Procedure1<? super T> action) {
    if (value != null) {
      action.apply(value);
    }
    return value;
  }

  protected NamedElement target(final Map<NamedElement, NamedElement> map, final NamedElement source) {
    // A null reference and an unmapped one both yield null, which callers read as leave as is.
    return source == null ? null : map.get(source);
  }

  protected NamedElement _retargetDeclarationReferences(final ElementReferenceExpression it, final Map<NamedElement, NamedElement> map) {
    final EObject reference = it.getReference();
    if (reference instanceof NamedElement) {
      // The reference is only replaced when the map has a target. The result is that target, or
      // null.
      return this.<NamedElement>ifPresent(this.target(map, ((NamedElement) reference)), (NamedElement t) -> it.setReference(t));
    }
    return null;
  }

  protected NamedElement _retargetDeclarationReferences(final FeatureCall it, final Map<NamedElement, NamedElement> map) {
    final EObject feature = it.getFeature();
    if (feature instanceof NamedElement) {
      return this.<NamedElement>ifPresent(this.target(map, ((NamedElement) feature)), (NamedElement t) -> it.setFeature(t));
    }
    return null;
  }

  /**
   * The declared element is contained in the expression, so it is not re-pointed; the references
   * inside it are visited on their own.
   */
  protected NamedElement _retargetDeclarationReferences(final DeclarationExpression it, final Map<NamedElement, NamedElement> map) {
    return null;
  }

  /**
   * Only a mapped type replaces the specifier's type.
   */
  protected NamedElement _retargetDeclarationReferences(final TypeSpecifier it, final Map<NamedElement, NamedElement> map) {
    // getType() may be null; target() then returns null and the specifier is left unchanged.
    final NamedElement target = this.target(map, it.getType());
    if (target instanceof Type) {
      it.setType(((Type) target));
      return target;
    }
    return null;
  }

  /**
   * Fallback for all other elements. There is nothing to redirect, and null signals no change.
   */
  protected NamedElement _retargetDeclarationReferences(final EObject it, final Map<NamedElement, NamedElement> map) {
    return null;
  }

  /**
   * The more specific cases are tested first; an element that is both an
   * ElementReferenceExpression and a FeatureCall takes the first branch. Only null reaches the
   * exception, and transformReferences never passes null.
   */
  @XbaseGenerated
  public NamedElement retargetDeclarationReferences(final EObject it, final Map<NamedElement, NamedElement> map) {
    if (it instanceof ElementReferenceExpression) {
      return _retargetDeclarationReferences((ElementReferenceExpression)it, map);
    } else if (it instanceof FeatureCall) {
      return _retargetDeclarationReferences((FeatureCall)it, map);
    } else if (it instanceof DeclarationExpression) {
      return _retargetDeclarationReferences((DeclarationExpression)it, map);
    } else if (it instanceof TypeSpecifier) {
      return _retargetDeclarationReferences((TypeSpecifier)it, map);
    } else if (it != null) {
      return _retargetDeclarationReferences(it, map);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, map).toString());
    }
  }
}
