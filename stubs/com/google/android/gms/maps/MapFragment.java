/* Stand-in for Google Maps' map fragment (a renderer, not rebuilt here): a blank view holding one GoogleMap. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
    private final GoogleMap m_Map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new View(getActivity());
    }

    public GoogleMap getMap()
    {
        return m_Map;
    }
}
