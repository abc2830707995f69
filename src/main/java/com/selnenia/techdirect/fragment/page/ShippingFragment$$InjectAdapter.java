/*
 * Dagger 1 binding that builds a ShippingFragment and fills its injected fields. attach must run
 * first, because it resolves the APIService, Gson and PageFragment-members bindings that would
 * otherwise still be null. getDependencies reports those bindings as members dependencies. get
 * constructs the fragment and then calls injectMembers, which sets the two fields and then hands
 * the same object to the supertype binding.
 */
package com.selnenia.techdirect.fragment.page;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.PageFragment;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ShippingFragment$$InjectAdapter extends Binding<ShippingFragment> implements Provider<ShippingFragment>, MembersInjector<ShippingFragment> {
  private Binding<APIService> apiService;
  private Binding<Gson> gson;
  private Binding<PageFragment> supertype;

  public ShippingFragment$$InjectAdapter() {
    // The first key provides the type and the second, with the "members/" prefix, injects into an
    // existing instance; false marks the binding as not a singleton.
    super("com.selnenia.techdirect.fragment.page.ShippingFragment", "members/com.selnenia.techdirect.fragment.page.ShippingFragment", false, ShippingFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", ShippingFragment.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ShippingFragment.class, getClass().getClassLoader());
    // Requested by its members-only key, because only PageFragment's fields are injected here,
    // never a new PageFragment.
    supertype = (Binding<PageFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.PageFragment", ShippingFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(gson);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ShippingFragment get() {
    ShippingFragment result = new ShippingFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ShippingFragment object) {
    object.apiService = apiService.get();
    object.gson = gson.get();
    // Runs after this class's own fields are set, so the PageFragment fields are filled last.
    supertype.injectMembers(object);
  }
}
