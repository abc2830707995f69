package com.selnenia.techdirect.fragment.page;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.fragment.PageFragment;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link TechnicianFragment}.
 */
public final class TechnicianFragment$$InjectAdapter
        extends Binding<TechnicianFragment> implements Provider<TechnicianFragment>, MembersInjector<TechnicianFragment> {
    private Binding<APIService> apiService;
    private Binding<Gson> gson;
    private Binding<PageFragment> supertype;

    public TechnicianFragment$$InjectAdapter() {
        // The key and members key must match what the linker requests. The false flag marks the
        // binding as not singleton.
        super("com.selnenia.techdirect.fragment.page.TechnicianFragment", "members/com.selnenia.techdirect.fragment.page.TechnicianFragment", false,
                TechnicianFragment.class);
    }

    /**
     * Used internally by the Dagger framework to link this binding to its dependencies.
     */
    @Override
    public void attach(Linker linker) {
        apiService = (Binding<APIService>) linker.requestBinding("com.selnenia.techdirect.api.APIService", TechnicianFragment.class,
                getClass().getClassLoader());
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", TechnicianFragment.class, getClass().getClassLoader());
        // A members-only binding for the superclass. The trailing flags make it library-scoped and
        // non-mandatory.
        supertype = (Binding<PageFragment>) linker.requestBinding("members/com.selnenia.techdirect.fragment.PageFragment", TechnicianFragment.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally by the Dagger framework to collect dependencies
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are members bindings. The fragment itself is not constructor-injected, so the
        // constructor needs no dependencies.
        injectMembersBindings.add(apiService);
        injectMembersBindings.add(gson);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates a new fragment instance and injects its members.
     */
    @Override
    public TechnicianFragment get() {
        TechnicianFragment result = new TechnicianFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects members into an already constructed {@link TechnicianFragment}.
     */
    @Override
    public void injectMembers(TechnicianFragment object) {
        // Fields are set before the supertype injection. Both must run before onActivityCreated
        // uses apiService or gson.
        object.apiService = apiService.get();
        object.gson = gson.get();
        supertype.injectMembers(object);
    }
}
