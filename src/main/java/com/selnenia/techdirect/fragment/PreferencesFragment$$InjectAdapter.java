/*
 * Dagger binding that creates PreferencesFragment objects and fills in their injected fields.
 * attach must run first, because get and injectMembers read the two bindings it looks up through
 * the Linker. get builds the fragment with its no-argument constructor and passes it to
 * injectMembers. injectMembers sets apiService and then hands the same object to the
 * BaseListFragment members binding, which fills the superclass fields.
 */
package com.selnenia.techdirect.fragment;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.base.BaseListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreferencesFragment$$InjectAdapter extends Binding<PreferencesFragment> implements Provider<PreferencesFragment>, MembersInjector<PreferencesFragment> {
    private Binding<APIService> apiService;
    private Binding<BaseListFragment> supertype;

    public PreferencesFragment$$InjectAdapter() {
        // The first key is the one this binding provides and the second is its members key; false
        // means each get call builds a new fragment instead of reusing one.
        super("com.selnenia.techdirect.fragment.PreferencesFragment", "members/com.selnenia.techdirect.fragment.PreferencesFragment", false, PreferencesFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", PreferencesFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.base.BaseListFragment", PreferencesFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go only into the members set, because the constructor that get calls takes
        // no arguments.
        injectMembersBindings.add(apiService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public PreferencesFragment get() {
        PreferencesFragment result = new PreferencesFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreferencesFragment object) {
        object.apiService = apiService.get();
        supertype.injectMembers(object);
    }
}
