/*
 * Registers NetworkingModule's provider methods with Dagger's object graph under string keys and
 * supplies one binding object for each. getBindings hands the graph one adapter per provider
 * method; the linker then calls attach on each to resolve the keys it depends on and
 * getDependencies to learn that dependency set. Each get() fetches its dependencies and forwards
 * them to the matching module method. The chain runs from the request interceptor to
 * RestAdapter.Builder, then RestAdapter, then APIService, with SyncAdapter branching off the same
 * builder. A second chain runs from AccountManager to TokenProvider, which with Account yields the
 * named token.
 */
package com.selnenia.techdirect.api;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.selnenia.techdirect.account.TokenProvider;
import com.selnenia.techdirect.sync.SyncAdapter;
import com.path.android.jobqueue.JobManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link NetworkingModule}.
 */
public final class NetworkingModule$$ModuleAdapter
    extends ModuleAdapter<NetworkingModule> {
  /**
   * Members-injection keys, one per class listed in the module's injects attribute; the graph
   * accepts injection requests for these types through this module.
   */
  private static final String[] INJECTS = { "members/com.selnenia.techdirect.sync.SyncAdapter", "members/com.selnenia.techdirect.sync.SyncService", "members/com.selnenia.techdirect.provider.MessagesProvider", "members/com.selnenia.techdirect.api.queue.CreateTechSupportCaseJob", "members/com.selnenia.techdirect.api.queue.CreateDispatchJob", "members/com.selnenia.techdirect.account.Authenticator", "members/com.selnenia.techdirect.api.queue.ResubmitDispatchJob", "members/com.selnenia.techdirect.api.queue.AddCaseNoteJob", "members/com.selnenia.techdirect.api.queue.UpdateMessagesJob", "members/com.selnenia.techdirect.api.queue.DeleteMessagesJob", };
  /**
   * Neither static injections nor included modules are declared, so both arrays are empty.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  /**
   * Arguments in order: module class, injectable keys, static injections, overrides=false,
   * includes, complete=false, library=true. With complete=false the graph tolerates keys requested
   * here but bound elsewhere, such as RetrofitRequestInterceptor.
   */
  public NetworkingModule$$ModuleAdapter() {
    super(NetworkingModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Called with the live module instance, so every adapter forwards to that same object and reads
   * its application context.
   */
  @Override
  public void getBindings(BindingsGroup map, NetworkingModule module) {
    // Nested types are keyed by binary name, so the builder's key uses '$'; adapters requesting
    // the builder must spell it the same way.
    map.contributeProvidesBinding("retrofit.RestAdapter$Builder", new ProvideRestAdapterBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit.RestAdapter", new ProvideRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.selnenia.techdirect.api.APIService", new ProvideAPIServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.selnenia.techdirect.sync.SyncAdapter", new ProvideSyncAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("android.accounts.Account", new ProvideAccountProvidesAdapter(module));
    // Qualified key: the @Named annotation text prefixes the type, so only injection points
    // annotated @Named("sToken") String receive this value.
    map.contributeProvidesBinding("@javax.inject.Named(value=sToken)/java.lang.String", new ProvideTokenProvidesAdapter(module));
    map.contributeProvidesBinding("com.selnenia.techdirect.account.TokenProvider", new ProvideTokenProviderProvidesAdapter(module));
    map.contributeProvidesBinding("android.accounts.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.path.android.jobqueue.JobManager", new ProvideJobManagerProvidesAdapter(module));
  }

  /**
   * Binds the singleton RestAdapter.Builder; it needs the request interceptor, which no adapter in
   * this module contributes, so it must come from another binding in the graph.
   */
  public static final class ProvideRestAdapterBuilderProvidesAdapter extends ProvidesBinding<RestAdapter.Builder>
      implements Provider<RestAdapter.Builder> {
    private final NetworkingModule module;
    private Binding<RetrofitRequestInterceptor> interceptor;

    public ProvideRestAdapterBuilderProvidesAdapter(NetworkingModule module) {
      super("retrofit.RestAdapter$Builder", true, "com.selnenia.techdirect.api.NetworkingModule", "provideRestAdapterBuilder");
      this.module = module;
      // Library bindings are not reported as unused when nothing in the graph consumes them.
      setLibrary(true);
    }

    /**
     * Runs during linking, before any get(); the interceptor field stays null until then.
     */
    @Override
    public void attach(Linker linker) {
      interceptor = (Binding<RetrofitRequestInterceptor>) linker.requestBinding("com.selnenia.techdirect.api.RetrofitRequestInterceptor", NetworkingModule.class, getClass().getClassLoader());
    }

    /**
     * Declares the interceptor as a provision dependency so the graph links and validates it
     * before this binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(interceptor);
    }

    /**
     * Because the binding was constructed with singleton=true, the graph calls this once and
     * reuses the result.
     */
    @Override
    public RestAdapter.Builder get() {
      return module.provideRestAdapterBuilder(interceptor.get());
    }
  }

  /**
   * Binds the singleton RestAdapter built from the shared builder binding.
   */
  public static final class ProvideRestAdapterProvidesAdapter extends ProvidesBinding<RestAdapter>
      implements Provider<RestAdapter> {
    private final NetworkingModule module;
    private Binding<RestAdapter.Builder> builder;

    public ProvideRestAdapterProvidesAdapter(NetworkingModule module) {
      super("retrofit.RestAdapter", true, "com.selnenia.techdirect.api.NetworkingModule", "provideRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the same builder key as the SyncAdapter binding, so both receive the one
      // singleton builder instance.
      builder = (Binding<RestAdapter.Builder>) linker.requestBinding("retrofit.RestAdapter$Builder", NetworkingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public RestAdapter get() {
      return module.provideRestAdapter(builder.get());
    }
  }

  /**
   * Binds the singleton APIService; getting it forces the RestAdapter and, through it, the builder
   * and interceptor to be created first.
   */
  public static final class ProvideAPIServiceProvidesAdapter extends ProvidesBinding<APIService>
      implements Provider<APIService> {
    private final NetworkingModule module;
    private Binding<RestAdapter> adapter;

    public ProvideAPIServiceProvidesAdapter(NetworkingModule module) {
      super("com.selnenia.techdirect.api.APIService", true, "com.selnenia.techdirect.api.NetworkingModule", "provideAPIService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      adapter = (Binding<RestAdapter>) linker.requestBinding("retrofit.RestAdapter", NetworkingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(adapter);
    }

    @Override
    public APIService get() {
      return module.provideAPIService(adapter.get());
    }
  }

  /**
   * Binds SyncAdapter from the builder rather than from the RestAdapter binding, so it builds its
   * own adapter with different executors.
   */
  public static final class ProvideSyncAdapterProvidesAdapter extends ProvidesBinding<SyncAdapter>
      implements Provider<SyncAdapter> {
    private final NetworkingModule module;
    private Binding<RestAdapter.Builder> builder;

    public ProvideSyncAdapterProvidesAdapter(NetworkingModule module) {
      super("com.selnenia.techdirect.sync.SyncAdapter", true, "com.selnenia.techdirect.api.NetworkingModule", "provideSyncAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      builder = (Binding<RestAdapter.Builder>) linker.requestBinding("retrofit.RestAdapter$Builder", NetworkingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public SyncAdapter get() {
      return module.provideSyncAdapter(builder.get());
    }
  }

  /**
   * Has no dependencies, so attach and getDependencies keep their default behaviour;
   * singleton=false means each injection calls provideAccount again.
   */
  public static final class ProvideAccountProvidesAdapter extends ProvidesBinding<Account>
      implements Provider<Account> {
    private final NetworkingModule module;

    public ProvideAccountProvidesAdapter(NetworkingModule module) {
      super("android.accounts.Account", false, "com.selnenia.techdirect.api.NetworkingModule", "provideAccount");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Account get() {
      return module.provideAccount();
    }
  }

  /**
   * Unscoped (singleton=false), so the token is looked up again on every injection instead of
   * being cached.
   */
  public static final class ProvideTokenProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private final NetworkingModule module;
    private Binding<TokenProvider> tokenProvider;
    private Binding<Account> account;

    public ProvideTokenProvidesAdapter(NetworkingModule module) {
      super("@javax.inject.Named(value=sToken)/java.lang.String", false, "com.selnenia.techdirect.api.NetworkingModule", "provideToken");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      tokenProvider = (Binding<TokenProvider>) linker.requestBinding("com.selnenia.techdirect.account.TokenProvider", NetworkingModule.class, getClass().getClassLoader());
      // Both keys are resolved here; get() passes them to provideToken in the order token
      // provider, then account.
      account = (Binding<Account>) linker.requestBinding("android.accounts.Account", NetworkingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(tokenProvider);
      getBindings.add(account);
    }

    @Override
    public String get() {
      return module.provideToken(tokenProvider.get(), account.get());
    }
  }

  /**
   * Singleton binding, so one TokenProvider wraps the AccountManager for the graph's lifetime.
   */
  public static final class ProvideTokenProviderProvidesAdapter extends ProvidesBinding<TokenProvider>
      implements Provider<TokenProvider> {
    private final NetworkingModule module;
    private Binding<AccountManager> accountManager;

    public ProvideTokenProviderProvidesAdapter(NetworkingModule module) {
      super("com.selnenia.techdirect.account.TokenProvider", true, "com.selnenia.techdirect.api.NetworkingModule", "provideTokenProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", NetworkingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(accountManager);
    }

    @Override
    public TokenProvider get() {
      return module.provideTokenProvider(accountManager.get());
    }
  }

  /**
   * Unscoped and dependency-free; each request calls AccountManager.get on the module's context
   * again.
   */
  public static final class ProvideAccountManagerProvidesAdapter extends ProvidesBinding<AccountManager>
      implements Provider<AccountManager> {
    private final NetworkingModule module;

    public ProvideAccountManagerProvidesAdapter(NetworkingModule module) {
      super("android.accounts.AccountManager", false, "com.selnenia.techdirect.api.NetworkingModule", "provideAccountManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AccountManager get() {
      return module.provideAccountManager();
    }
  }

  /**
   * Singleton binding with no dependencies; the module constructs the job manager from its
   * context.
   */
  public static final class ProvideJobManagerProvidesAdapter extends ProvidesBinding<JobManager>
      implements Provider<JobManager> {
    private final NetworkingModule module;

    public ProvideJobManagerProvidesAdapter(NetworkingModule module) {
      super("com.path.android.jobqueue.JobManager", true, "com.selnenia.techdirect.api.NetworkingModule", "provideJobManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public JobManager get() {
      return module.provideJobManager();
    }
  }
}
