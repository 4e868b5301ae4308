package com.garvolio.create.base.generator.csharp.concepts;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.sct.generator.core.codemodel.InterfaceContext;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Thread-safe access: the public entry points of a state machine run one at a time under a
 * semaphore of the class. Async entry points await the semaphore and return a Task; the others
 * wait for it.
 */
@Singleton
public class AsyncAwait {
  /**
   * Name of the semaphore member in every class, so a raiser reaches it by name through its parent
   * reference.
   */
  public static final String SEMAPHORE = "semaphore";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected IVariableCode _iVariableCode;

  @Inject
  @Extension
  protected InterfaceContext _interfaceContext;

  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;

  private ComplexType taskType;

  private ComplexType semaphoreType;

  private Property await;

  private Operation waitAsync;

  private Operation waitSync;

  private Operation release;

  /**
   * Keyed by identity, so there is one semaphore per class object. A null key is allowed and gets
   * a semaphore that belongs to no class.
   */
  private final Map<ComplexType, Property> semaphores = new IdentityHashMap<>();

  /**
   * The class of the latest addAsyncAwait call. Its semaphore guards contexts that sit outside
   * every class that already has one.
   */
  private ComplexType current;

  /**
   * Adds the semaphore member to the class. With an event queue the queued events are processed
   * inside the guarded entry points, so the same semaphore covers them.
   */
  public synchronized void addAsyncAwait(final ComplexType stmClass, final boolean requiresEventQueue) {
    this.current = stmClass;
    this.semaphore(stmClass);
  }

  /**
   * The body wrapped in "semaphore acquire; try { body } finally { semaphore.Release(); }". The
   * semaphore is awaited, unless the guarded member must wait synchronously (it cannot return a
   * task, like the time event callback of the timer service). A raiser of a named interface class
   * reaches the semaphore of the state machine through its parent reference. A local event is
   * raised from inside the run cycle, which may already hold the (not reentrant) semaphore: its
   * raiser stays unguarded.
   */
  public synchronized Expression guardWithSemaphore(final TypedDeclaration context, final Expression body, final boolean synchronous) {
    if (context instanceof Event && this._sExecExtensions.isLocalEvent((Event) context)) {
      return body;
    }
    ComplexType owner = EcoreUtil2.getContainerOfType(context.eContainer(), ComplexType.class);
    // Falls back to the current class when the context's class has no semaphore yet. If no class
    // was ever added, this creates a semaphore that no class holds.
    Property semaphore = this.semaphore(owner != null && this.semaphores.containsKey(owner) ? owner : this.current);
    Property parent = context instanceof Event ? this._interfaceContext.parentFor((Event) context) : null;
    // Builds a new reference on each call, because an expression node can have only one container.
    // The acquire and the release each need their own node.
    Supplier<Expression> access = () -> parent == null ? this._expressionBuilder._ref(semaphore)
        : this._expressionBuilder._dot(this._expressionBuilder._ref(parent), semaphore);
    Expression acquire;
    if (synchronous) {
      acquire = this._expressionBuilder._call(access.get(), this.operation("Wait"));
    } else {
      MetaCall awaited = ExpressionsFactory.eINSTANCE.createMetaCall();
      awaited.setOwner(this._expressionBuilder._call(access.get(), this.operation("WaitAsync")));
      awaited.setFeature(this.await());
      acquire = awaited;
    }
    TryExpression guarded = ExpressionsFactory.eINSTANCE.createTryExpression();
    // An existing block is used as it is, so the body is not nested in a second block.
    guarded.setTryExpression(body instanceof BlockExpression ? body : this._expressionBuilder._block(body));
    guarded.setFinallyExpression(this._expressionBuilder._block(
        this._expressionBuilder._call(access.get(), this.operation("Release"))));
    // The acquire sits before the try, not inside it. If the acquire throws, the finally does not
    // release a semaphore that was never taken.
    return this._expressionBuilder._block(acquire, guarded);
  }

  /**
   * Task, or Task&lt;T&gt; for an operation returning T.
   */
  public void changeReturnTypeToAsyncTask(final Operation op) {
    TypeSpecifier task = this._typeBuilder._typeSpecifier(this.asyncTaskType());
    TypeSpecifier old = op.getTypeSpecifier();
    // A void or missing return type gives a plain Task. Any other type T gives Task<T>.
    if (old != null && old.getType() != null && old.getType() != this._typeBuilder._void()) {
      task.getTypeArguments().add(old);
    }
    op.setTypeSpecifier(task);
  }

  /**
   * An operation returning Task or Task&lt;T&gt; is declared async (its guard awaits the semaphore).
   */
  public boolean isAsync(final Operation op) {
    // Compares by identity with the cached Task type. A "Task" type built anywhere else is not
    // seen as async.
    return op.getTypeSpecifier() != null && op.getTypeSpecifier().getType() == this.asyncTaskType();
  }

  public synchronized Type asyncTaskType() {
    if (this.taskType == null) {
      this.taskType = this._typeBuilder._complexType("Task");
    }
    return this.taskType;
  }

  /**
   * The meta feature of awaited calls: a meta call of it is written "await &lt;call&gt;".
   */
  public synchronized Property await() {
    if (this.await == null) {
      this.await = this._typeBuilder._variable("await");
    }
    return this.await;
  }

  /**
   * Not synchronized itself. In this class it is called from the synchronized entry points.
   */
  protected Property semaphore(final ComplexType stmClass) {
    Property it = this.semaphores.get(stmClass);
    if (it == null) {
      if (this.semaphoreType == null) {
        this.semaphoreType = this._typeBuilder._complexType("SemaphoreSlim");
      }
      Property p = this._typeBuilder._variable(SEMAPHORE, this.semaphoreType);
      this._typeBuilder._private(p);
      this._csharpTypeBuilder._readonly(p);
      VerbatimExpression init = ExpressionsFactory.eINSTANCE.createVerbatimExpression();
      // The count starts at 1 with a maximum of 1, so only one caller is inside at a time. A
      // second Release without a matching wait throws SemaphoreFullException.
      init.setCode("new SemaphoreSlim(1, 1)");
      p.setInitialValue(init);
      this._generatorAssignment.generateDeclarationWith(p, () -> this._iVariableCode.variableDeclarationCode(p));
      // With a null class the property is created and cached but not added to any class.
      if (stmClass != null) {
        stmClass.getFeatures().add(p);
      }
      this.semaphores.put(stmClass, p);
      it = p;
    }
    return it;
  }

  /**
   * The operations are shared by all classes. Any name other than "Wait" or "WaitAsync" returns
   * the cached release operation, whose name is fixed by the first such call.
   */
  protected Operation operation(final String name) {
    switch (name) {
      case "Wait":
        if (this.waitSync == null) {
          this.waitSync = this._typeBuilder._op(name, this._typeBuilder._void());
        }
        return this.waitSync;
      case "WaitAsync":
        if (this.waitAsync == null) {
          // Returns the Task type, so the awaited meta call has a task to await.
          this.waitAsync = this._typeBuilder._op(name, this.asyncTaskType());
        }
        return this.waitAsync;
      default:
        if (this.release == null) {
          this.release = this._typeBuilder._op(name, this._typeBuilder._void());
        }
        return this.release;
    }
  }
}
