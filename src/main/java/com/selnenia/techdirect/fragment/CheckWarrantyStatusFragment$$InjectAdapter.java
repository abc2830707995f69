/*
 * Dagger binding that builds CheckWarrantyStatusFragment and fills its injected fields. attach
 * resolves both dependencies by key through the Linker, so it must run before get or
 * injectMembers. getDependencies reports both as member-injection dependencies. get constructs the
 * fragment and then calls injectMembers, which sets apiService and then hands the same object to
 * the BaseFragment members binding for the superclass fields.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.base.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CheckWarrantyStatusFragment$$InjectAdapter extends Binding<CheckWarrantyStatusFragment> implements Provider<CheckWarrantyStatusFragment>, MembersInjector<CheckWarrantyStatusFragment> {
  private Binding<APIService> apiService;
  private Binding<BaseFragment> supertype;

  public CheckWarrantyStatusFragment$$InjectAdapter() {
    // The first key provides the fragment and the second injects its members; false marks the
    // binding as not a singleton, so each get builds a new fragment.
    super("com.selnenia.techdirect.fragment.CheckWarrantyStatusFragment", "members/com.selnenia.techdirect.fragment.CheckWarrantyStatusFragment", false, CheckWarrantyStatusFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", CheckWarrantyStatusFragment.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of BaseFragment, not construction; the last
    // two flags are mustHaveInjections false and library true.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.BaseFragment", CheckWarrantyStatusFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CheckWarrantyStatusFragment get() {
    CheckWarrantyStatusFragment result = new CheckWarrantyStatusFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CheckWarrantyStatusFragment object) {
    object.apiService = apiService.get();
    supertype.injectMembers(object);
  }

}
