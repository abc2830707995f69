/*
 * Exposes the DellModule setup to Dagger's object graph. The adapter declares which classes the
 * module may inject and that it includes NetworkingModule. When the graph calls getBindings, it
 * registers one provider for each @Provides method, keyed by the fully qualified name of the
 * provided type. Each provider keeps the module instance it was built with and forwards get() to
 * the matching module method, so the module decides what is returned. The keys and types here must
 * stay in step with the annotations on DellApplication.DellModule.
 */
package com.selnenia.techdirect;

import android.content.ContentResolver;

import com.selnenia.techdirect.api.NetworkingModule;
import com.google.gson.Gson;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class DellApplication$DellModule$$ModuleAdapter extends ModuleAdapter<DellApplication.DellModule> {
  private static final String[] INJECTS = { "members/com.selnenia.techdirect.activity.BaseActivity", "members/com.selnenia.techdirect.activity.LoginActivity", "members/com.selnenia.techdirect.activity.LaunchActivity", "members/com.selnenia.techdirect.fragment.base.BaseFragment", "members/com.selnenia.techdirect.fragment.base.BaseListFragment", "members/com.selnenia.techdirect.fragment.base.BaseDialogFragment", "members/com.selnenia.techdirect.fragment.AlertFragment", "members/com.selnenia.techdirect.fragment.AlertsFragment", "members/com.selnenia.techdirect.fragment.AlertsPagerFragment", "members/com.selnenia.techdirect.fragment.CheckWarrantyStatusFragment", "members/com.selnenia.techdirect.fragment.CreateDispatchDetailsFragment", "members/com.selnenia.techdirect.fragment.page.ShippingFragment", "members/com.selnenia.techdirect.fragment.page.ShippingDispatchFragment", "members/com.selnenia.techdirect.fragment.CreateTechSupportCaseDetailsFragment", "members/com.selnenia.techdirect.fragment.CreateWorkOrderFragment", "members/com.selnenia.techdirect.fragment.DevSettingsFragment", "members/com.selnenia.techdirect.fragment.DispatchesFragment", "members/com.selnenia.techdirect.fragment.DispatchReviewFragment", "members/com.selnenia.techdirect.fragment.MessageCenterFragment", "members/com.selnenia.techdirect.fragment.MessageFragment", "members/com.selnenia.techdirect.fragment.MessagePagerFragment", "members/com.selnenia.techdirect.fragment.PartInfoDialog", "members/com.selnenia.techdirect.fragment.ReviewFragment", "members/com.selnenia.techdirect.fragment.SelectPartsFragment", "members/com.selnenia.techdirect.fragment.TechSupportCasesFragment", "members/com.selnenia.techdirect.fragment.TechSupportReviewFragment", "members/com.selnenia.techdirect.fragment.WarrantyStatusFragment", "members/com.selnenia.techdirect.fragment.DetailsFragment", "members/com.selnenia.techdirect.fragment.QueueTasksFragment", "members/com.selnenia.techdirect.fragment.AddNoteFragment", "members/com.selnenia.techdirect.fragment.EditServiceTagFragment", "members/com.selnenia.techdirect.fragment.PreferencesFragment", "members/com.selnenia.techdirect.fragment.page.TechnicianFragment", "members/com.selnenia.techdirect.fragment.page.TroubleshootingFragment", "members/com.selnenia.techdirect.fragment.page.TroubleshootingDispatchFragment", "members/com.selnenia.techdirect.fragment.page.ContactDispatchFragment", "members/com.selnenia.techdirect.fragment.page.ContactFragment", "members/com.selnenia.techdirect.fragment.page.ContactTechSupportFragment", "members/com.selnenia.techdirect.fragment.page.InfoFragment", "members/com.selnenia.techdirect.fragment.page.IncidentFragment", "members/com.selnenia.techdirect.fragment.AboutFragment" };
  /**
   * Empty, so the module asks for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Including NetworkingModule this way makes its bindings part of any graph built from this
   * module.
   */
  private static final Class<?>[] INCLUDES = { NetworkingModule.class };

  public DellApplication$DellModule$$ModuleAdapter() {
    // The arguments are, in order: the module class, the entry-point keys, the static injections,
    // overrides=false (its bindings cannot replace others with the same key), the includes,
    // complete=true (every dependency must be satisfiable inside the graph) and library=true
    // (bindings that nothing uses are not reported).
    super(DellApplication.DellModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override 
  public void getBindings(BindingsGroup map, DellApplication.DellModule module) {
    // Each key is the fully qualified name of the provided type, so it must match exactly the type
    // that an @Inject field or constructor asks for.
    map.contributeProvidesBinding("com.selnenia.techdirect.DellApplication", new ProvideAppContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.gson.Gson", new ProvideGsonProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.ContentResolver", new ProvideContentResolverProvidesAdapter(module));
  }

  /**
   * Provides type: com.selnenia.techdirect.DellApplication
   */
  public static final class ProvideAppContextProvidesAdapter extends ProvidesBinding<DellApplication> implements Provider<DellApplication> {
    private final DellApplication.DellModule module;

    public ProvideAppContextProvidesAdapter(DellApplication.DellModule module) {
      // The arguments are the binding key, singleton=true so the graph calls get() once and reuses
      // the result, and the declaring module and method name that identify where the binding comes
      // from.
      super("com.selnenia.techdirect.DellApplication", true, "com.selnenia.techdirect.DellApplication.DellModule", "provideAppContext");
      this.module = module;
      // The library flag exempts this binding from unused-binding checks, matching library=true on
      // the module.
      setLibrary(true);
    }

    @Override 
    public DellApplication get() {
      // Delegates to the module, which returns the DellApplication it was constructed with.
      return module.provideAppContext();
    }
  }

  /**
   * Provides type: com.google.gson.Gson
   */
  public static final class ProvideGsonProvidesAdapter extends ProvidesBinding<Gson> implements Provider<Gson> {
    private final DellApplication.DellModule module;

    public ProvideGsonProvidesAdapter(DellApplication.DellModule module) {
      // Uses the same argument layout as the other adapters; singleton=true means the graph shares
      // one Gson.
      super("com.google.gson.Gson", true, "com.selnenia.techdirect.DellApplication.DellModule", "provideGson");
      this.module = module;
      setLibrary(true);
    }

    @Override 
    public Gson get() {
      // The module builds a Gson with default settings; the caching comes from the graph's
      // singleton handling, not from this method.
      return module.provideGson();
    }
  }

  /**
   * Provides type: android.content.ContentResolver
   */
  public static final class ProvideContentResolverProvidesAdapter extends ProvidesBinding<ContentResolver> implements Provider<ContentResolver> {
    private final DellApplication.DellModule module;

    public ProvideContentResolverProvidesAdapter(DellApplication.DellModule module) {
      super("android.content.ContentResolver", true, "com.selnenia.techdirect.DellApplication.DellModule", "provideContentResolver");
      this.module = module;
      setLibrary(true);
    }

    @Override 
    public ContentResolver get() {
      // Returns the ContentResolver of the application context the module holds.
      return module.provideContentResolver();
    }
  }
}
