package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.base.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link DetailsFragment}.
 */
public final class DetailsFragment$$InjectAdapter extends Binding<DetailsFragment> implements Provider<DetailsFragment>, MembersInjector<DetailsFragment> {
  private Binding<APIService> apiService;
  private Binding<BaseFragment> supertype;

  public DetailsFragment$$InjectAdapter() {
    // Arguments are the provider key, the members key, not a singleton, and the class that
    // requires the binding.
    super("com.selnenia.techdirect.fragment.DetailsFragment", "members/com.selnenia.techdirect.fragment.DetailsFragment", false, DetailsFragment.class);
  }
  @Override public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", DetailsFragment.class, getClass().getClassLoader());
    // The trailing false and true request the superclass members binding without requiring it to
    // have injections, and as a library binding.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.BaseFragment", DetailsFragment.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are members-injection dependencies only, because get() uses the no-argument
    // constructor.
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(supertype);
  }
  @Override public DetailsFragment get() {
    DetailsFragment result = new DetailsFragment();
    injectMembers(result);
    return result;
  }
  /**
   * Sets this class's apiService first, then delegates the inherited fields to the superclass
   * binding.
   */
  @Override public void injectMembers(DetailsFragment object) {
    object.apiService = apiService.get();
    supertype.injectMembers(object);
  }
}
