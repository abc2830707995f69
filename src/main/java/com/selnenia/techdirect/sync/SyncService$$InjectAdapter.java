package com.selnenia.techdirect.sync;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates {@code SyncService} instances and injects their fields.
 */
public final class SyncService$$InjectAdapter extends Binding<SyncService> implements Provider<SyncService>, MembersInjector<SyncService> {
  /**
   * Resolved in attach. It stays null until the linker has run.
   */
  private Binding<SyncAdapter> syncAdapter;

  public SyncService$$InjectAdapter() {
    // The keys are the provides key and the members-injection key. The false means the binding is
    // not a singleton.
    super("com.selnenia.techdirect.sync.SyncService", "members/com.selnenia.techdirect.sync.SyncService", false, SyncService.class);
  }

  /**
   * Requests the binding for the injected {@code SyncAdapter} field from the linker.
   */
  @Override
  public void attach(Linker linker) {
    // The key string has to match the binding key that provides SyncAdapter, or linking fails.
    syncAdapter = (Binding<SyncAdapter>) linker.requestBinding("com.selnenia.techdirect.sync.SyncAdapter", SyncService.class, getClass().getClassLoader());
  }

  /**
   * Reports the bindings needed to inject the members of {@code SyncService}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members dependency, because SyncService is built with its no-arg
    // constructor.
    injectMembersBindings.add(syncAdapter);
  }

  /**
   * Returns a fully-injected instance of {@code SyncService}.
   */
  @Override
  public SyncService get() {
    SyncService result = new SyncService();
    // Field injection happens after construction. Framework-created instances instead get injected
    // in onCreate.
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields indicated by @Inject.
   */
  @Override
  public void injectMembers(SyncService object) {
    object.syncAdapter = syncAdapter.get();
  }
}
