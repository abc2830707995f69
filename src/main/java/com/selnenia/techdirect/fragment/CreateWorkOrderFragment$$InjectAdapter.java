/*
 * Builds a CreateWorkOrderFragment and fills its fields for the dependency graph. attach looks up
 * two bindings: one for APIService, and one for the members of BaseTagFragment. getDependencies
 * reports both, and get and injectMembers then use them.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.base.BaseTagFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link CreateWorkOrderFragment}.
 */
public final class CreateWorkOrderFragment$$InjectAdapter extends Binding<CreateWorkOrderFragment> implements Provider<CreateWorkOrderFragment>, MembersInjector<CreateWorkOrderFragment> {
  /**
   * Supplies the value stored into the fragment's package-private apiService field.
   */
  private Binding<APIService> apiService;
  /**
   * Requested under the members key, so it injects the superclass fields into an existing object
   * and never constructs a BaseTagFragment.
   */
  private Binding<BaseTagFragment> supertype;

  public CreateWorkOrderFragment$$InjectAdapter() {
    super("com.selnenia.techdirect.fragment.CreateWorkOrderFragment", "members/com.selnenia.techdirect.fragment.CreateWorkOrderFragment", false, CreateWorkOrderFragment.class);
  }
  @Override public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", CreateWorkOrderFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseTagFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.BaseTagFragment", CreateWorkOrderFragment.class, getClass().getClassLoader(), false, true);
  }
  /**
   * Both bindings go into the members set because the fragment is built with its no-argument
   * constructor and all injection happens through fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(supertype);
  }
  /**
   * Uses the public no-argument constructor, then injects it, so a fragment from get is ready to
   * use.
   */
  @Override public CreateWorkOrderFragment get() {
    CreateWorkOrderFragment result = new CreateWorkOrderFragment();
    injectMembers(result);
    return result;
  }
  /**
   * Sets this class's own field first, then lets the superclass binding fill the inherited fields.
   */
  @Override public void injectMembers(CreateWorkOrderFragment object) {
    object.apiService = apiService.get();
    supertype.injectMembers(object);
  }
}
