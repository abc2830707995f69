/*
 * Dagger binding that creates and fills DispatchesFragment objects. attach looks up the APIService
 * binding and the members binding of SwipeListFragment through the Linker. get builds a fragment
 * with its no-argument constructor and passes it to injectMembers, which sets apiService and then
 * lets the supertype binding fill the inherited fields. attach must run before get or
 * injectMembers, because both binding fields start null.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.base.SwipeListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DispatchesFragment$$InjectAdapter extends Binding<DispatchesFragment>
    implements Provider<DispatchesFragment>, MembersInjector<DispatchesFragment> {
  private Binding<APIService> apiService;
  private Binding<SwipeListFragment> supertype;

  public DispatchesFragment$$InjectAdapter() {
    // The first key is the provide key and the second is the members key. The false flag marks the
    // binding as not a singleton, so each get builds a new fragment.
    super("com.selnenia.techdirect.fragment.DispatchesFragment", "members/com.selnenia.techdirect.fragment.DispatchesFragment", false, DispatchesFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", DispatchesFragment.class, getClass().getClassLoader());
    supertype = (Binding<SwipeListFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.SwipeListFragment", DispatchesFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go only into the members-injection set, because the constructor takes no
    // arguments.
    injectMembersBindings.add(apiService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DispatchesFragment get() {
    DispatchesFragment result = new DispatchesFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DispatchesFragment object) {
    object.apiService = apiService.get();
    supertype.injectMembers(object);
  }

}
